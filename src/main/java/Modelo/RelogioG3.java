package Modelo;

/**
 * Relogio G3 contido em um backup do banco de dados.
 */
public class RelogioG3 {

    private int id;
    private String serialNo;

    public void setId(int id) {
        this.id = id;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
