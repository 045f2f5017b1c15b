package Modelo;

/**
 * Configuracoes do servidor e situacao do ultimo backup.
 */
public class Informacoes52 {

    private String dirBanco; // Diretorio configurado para os backups.
    private int portaRmi; // Porta do web service.
    private int portaEquipamento; // Porta do servico de equipamentos.
    private String stUltBackup; // "1" sucesso, "0" falha do ultimo backup.
    private String msgUltBackup;

    public String getDirBanco() {
        return dirBanco;
    }

    public void setDirBanco(String dirBanco) {
        this.dirBanco = dirBanco;
    }

    public int getPortaRmi() {
        return portaRmi;
    }

    public void setPortaRmi(int portaRmi) {
        this.portaRmi = portaRmi;
    }

    public int getPortaEquipamento() {
        return portaEquipamento;
    }

    public void setPortaEquipamento(int portaEquipamento) {
        this.portaEquipamento = portaEquipamento;
    }

    public String getStUltBackup() {
        return stUltBackup;
    }

    public void setStUltBackup(String stUltBackup) {
        this.stUltBackup = stUltBackup;
    }

    public String getMsgUltBackup() {
        return msgUltBackup;
    }

    public void setMsgUltBackup(String msgUltBackup) {
        this.msgUltBackup = msgUltBackup;
    }
}
