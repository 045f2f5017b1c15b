package Modelo;

/**
 * Funcionario contido em um backup do banco de dados.
 */
public class Funcionario {

    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
