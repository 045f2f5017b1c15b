/*
 * Starts the ServidorSGP stub as a separate java process and waits until all five indicators of a
 * new Principal show their running states. It then kills the stub and waits for the service,
 * connection, web service and equipment indicators to show stopped, while MySQL stays running.
 * Afterwards it expects the flag file to hold "d", where the stub writes "c" while it is up.
 */
package Administrador;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Os indicadores do painel acompanham o substituto do servidor SGP e o MariaDB.
 */
public class tVerificaIniciadoTest {

    @Test
    public void indicadoresAcompanhamOServidorSGP() throws Exception {
        Principal principal = new Principal();
        // Running in the parent directory lets the stub's relative paths under Servidor/ and
        // stubs/ resolve.
        Process servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                "target/classes:target/lib/*", "stubs/ServidorSGP.java").directory(new File("..")).inheritIO().start();
        try {
            esperar(principal.lblServico, "Serviço SGP: rodando");
            esperar(principal.lblMysql, "MySQL: rodando");
            esperar(principal.lblConexao, "Conexão: conectado");
            esperar(principal.lblWebservice, "Web service: rodando");
            esperar(principal.lblEquipamento, "Serviço de equipamentos: rodando");
        } finally {
            servidor.destroy();
            servidor.waitFor();
        }

        esperar(principal.lblServico, "Serviço SGP: parado");
        esperar(principal.lblConexao, "Conexão: desconectado");
        esperar(principal.lblWebservice, "Web service: parado");
        esperar(principal.lblEquipamento, "Serviço de equipamentos: parado");
        assertEquals("MySQL: rodando", principal.lblMysql.getText());
        assertEquals("d", new String(Files.readAllBytes(Paths.get("bin/conf/flag"))));
    }

    private static void esperar(JLabel indicador, String texto) throws InterruptedException {
        // Polls every 100 ms for up to 300 rounds, about 30 seconds, so that a timeout fails with
        // the last text seen.
        for (int espera = 0; espera < 300 && !indicador.getText().equals(texto); espera++) {
            Thread.sleep(100);
        }
        assertEquals(texto, indicador.getText());
    }
}
