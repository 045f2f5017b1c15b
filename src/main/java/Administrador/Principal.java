/*
 * Builds the administrator window. The constructor reads the server settings from
 * bin/conf/sgp.properties under the working directory into an Informacoes52, lays out five status
 * labels and a restore button in one column, and hands the frame to tVerificaIniciado. Each public
 * status method only changes label text, through SwingUtilities.invokeLater, so any thread can
 * call it. rodandoWebservice asks the ConexaoWS last stored by setConexaoWS whether the service is
 * running. The restore button opens a file chooser; on approval it disables itself and starts
 * RestaurarBackup with the chosen path, and habilitaBotoesBackup turns it back on.
 */
package Administrador;

import Modelo.Informacoes52;

import java.awt.GridLayout;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import webService.ConexaoWS;

/**
 * Janela principal do administrador do servidor SGP.
 */
public class Principal extends JFrame {

    /**
     * Shared through getInformacoes; filled in the constructor and read later for the backup
     * directory.
     */
    private final Informacoes52 informacoes = new Informacoes52();

    /**
     * Null until setConexaoWS is called, and while it is null rodandoWebservice reports the web
     * service as stopped.
     */
    private ConexaoWS conexaoWS; // Ultima conexao obtida com o web service.

    // Indicadores do estado dos servicos.
    final JLabel lblServico = new JLabel("Serviço SGP: verificando...");
    final JLabel lblMysql = new JLabel("MySQL: verificando...");
    final JLabel lblConexao = new JLabel("Conexão: verificando...");
    final JLabel lblWebservice = new JLabel("Web service: verificando...");
    final JLabel lblEquipamento = new JLabel("Serviço de equipamentos: verificando...");

    final JButton btnRestaurar = new JButton("Restaurar backup");

    public Principal() throws IOException {

        super("SGP - Administrador");

        // Carrega as configuracoes do servidor.
        Properties conf = new Properties();
        // A missing file throws an IOException from the constructor, so the window is never built.
        try (FileInputStream arquivo = new FileInputStream(System.getProperty("user.dir") + "/bin/conf/sgp.properties")) {
            conf.load(arquivo);
        }
        informacoes.setDirBanco(conf.getProperty("dirBanco"));
        // A missing key makes getProperty return null and trim throw NullPointerException, and a
        // non-numeric value throws NumberFormatException; trim accepts trailing spaces such as
        // "1099 ".
        informacoes.setPortaRmi(Integer.parseInt(conf.getProperty("portaRmi").trim()));
        informacoes.setPortaEquipamento(Integer.parseInt(conf.getProperty("portaEquipamento").trim()));

        // Zero rows with one column stacks the components vertically, one per row, with 5-pixel
        // gaps.
        JPanel painel = new JPanel(new GridLayout(0, 1, 5, 5));
        painel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        painel.add(lblServico);
        painel.add(lblMysql);
        painel.add(lblConexao);
        painel.add(lblWebservice);
        painel.add(lblEquipamento);
        painel.add(btnRestaurar);
        add(painel);

        btnRestaurar.addActionListener(e -> restaurarBackup());

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);

        // Mantem os indicadores atualizados.
        new tVerificaIniciado(this);
    }

    public static void main(String[] args) throws Exception {

        Principal principal = new Principal();
        // The frame is built on the main thread and only shown on the event dispatch thread.
        SwingUtilities.invokeLater(() -> principal.setVisible(true));
    }

    public Informacoes52 getInformacoes() {

        return informacoes;
    }

    public void setConexaoWS(ConexaoWS conexaoWS) {

        this.conexaoWS = conexaoWS;
    }

    public void rodando() {

        indicar(lblServico, "Serviço SGP: rodando");
    }

    public void parado() {

        indicar(lblServico, "Serviço SGP: parado");
    }

    public void mysqlRodando() {

        indicar(lblMysql, "MySQL: rodando");
    }

    public void mysqlParado() {

        indicar(lblMysql, "MySQL: parado");
    }

    public void conectado() {

        indicar(lblConexao, "Conexão: conectado");
    }

    public void desconectado() {

        indicar(lblConexao, "Conexão: desconectado");
    }

    /**
     * O web service esta rodando apenas quando a conexao guardada responde.
     */
    public void rodandoWebservice() {

        boolean rodandoWS;
        try {
            // The null check skips the remote call when no connection is stored, and any exception
            // from the call counts as stopped.
            rodandoWS = conexaoWS != null && conexaoWS.isRodando();
        } catch (Exception ex) {
            rodandoWS = false;
        }
        indicar(lblWebservice, rodandoWS ? "Web service: rodando" : "Web service: parado");
    }

    public void equipRodando() {

        indicar(lblEquipamento, "Serviço de equipamentos: rodando");
    }

    public void equipParado() {

        indicar(lblEquipamento, "Serviço de equipamentos: parado");
    }

    public void habilitaBotoesBackup() {

        // Queued on the event dispatch thread so that callers on other threads can use it.
        SwingUtilities.invokeLater(() -> btnRestaurar.setEnabled(true));
    }

    private void restaurarBackup() {

        // The chooser opens in the configured backup directory, and the filter lists only .sql
        // files.
        JFileChooser escolha = new JFileChooser(informacoes.getDirBanco());
        escolha.setFileFilter(new FileNameExtensionFilter("Backup do banco de dados (*.sql)", "sql"));

        if (escolha.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

            // Disabled before the restore starts, so the button cannot launch a second restore
            // until habilitaBotoesBackup enables it again.
            btnRestaurar.setEnabled(false);
            new RestaurarBackup(this, escolha.getSelectedFile().getPath());
        }
    }

    private void indicar(JLabel indicador, String texto) {

        // Every label change is queued on the event dispatch thread, because Swing components
        // should only be touched there.
        SwingUtilities.invokeLater(() -> indicador.setText(texto));
    }
}
