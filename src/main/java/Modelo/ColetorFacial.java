package Modelo;

/**
 * Coletor facial contido em um backup do banco de dados.
 */
public class ColetorFacial {

    private int id;
    private String uuid;

    public void setId(int id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
