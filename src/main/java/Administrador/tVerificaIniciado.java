package Administrador;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import webService.ConexaoWS;

/**
 * Verifica se os servicos do SGP estao rodando ou não.
 */
public class tVerificaIniciado extends Thread {

    private final Principal principal; // Componente principal.
    /**
     * Written by this thread and read through isRodando().
     */
    private boolean rodando = false;// Define se o servico SGP esta rodando.

    private boolean rodandoMysql = false;

    public tVerificaIniciado(Principal principal) {

        this.principal = principal;
        start();
    }

    public boolean isRodando() {

        return rodando;
    }

    public void run() {

        String texto;

        // Arquivo que define o status de conexão.
        File fileFlag = new File(System.getProperty("user.dir") + "/bin/conf/flag");

        // BufferedReader de leitura do arquivo de status.
        BufferedReader in = null;

        // Starting at 6 makes the web service and equipment checks run on the first pass. After
        // that they run about every 6 seconds.
        int loops = 6;

        // The loop never ends. An interrupt is only printed and does not stop the thread.
        while (true) {

            // The flags are reset on every pass so that a service that has stopped is seen as
            // stopped.
            rodando = false;
            rodandoMysql = false;

            try {

                // Obtem os servicos iniciados no Windows.
                Process processo = Runtime.getRuntime().exec("NET START");
                BufferedReader entrada = new BufferedReader(new InputStreamReader(processo.getInputStream()));

                String retorno = "";

                // NET START lists started Windows services. Names are matched exactly, ignoring
                // case and surrounding spaces.
                while ((retorno = entrada.readLine()) != null) {

                    // Verifica se o servico do SGP esta iniciado
                    if (retorno.trim().equalsIgnoreCase("Servidor SGP")) {

                        rodando = true;
                    }

                    // Verifica se o servico do Mysql esta iniciado
                    if (retorno.trim().equalsIgnoreCase("MYSQLSGP")) {

                        rodandoMysql = true;
                    }

                }
                entrada.close();
                processo.getErrorStream().close();
                processo.getOutputStream().close();

                if (!rodando) {

                    try {

                        // Se nao estiver rodando o servico, grava no arquivo flag essa letra, para indicar
                        // que o servico parou.
                        BufferedWriter out = new BufferedWriter(new FileWriter(fileFlag));
                        try {
                            out.write("d");
                            out.flush();
                        } finally {
                            out.close();
                        }
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }

                    // Cede a CPU, para outra thread.
                    yield();

                    principal.parado();

                    // Cede a CPU, para outra thread.
                    yield();
                    rodando = false;
                    yield();

                } else {

                    // Avisa que o servico SGP esta rodando.
                    principal.rodando();
                }

                if (rodandoMysql) {

                    principal.mysqlRodando();
                } else {

                    principal.mysqlParado();
                }

                // Verifica o status do arquivo de conexao.
                if (fileFlag.exists()) {

                    // Realiza a leitura do arquivo de status.
                    in = new BufferedReader(new FileReader(fileFlag));

                    // Every line is applied in turn, so the last line decides the state. Only "c"
                    // counts as connected.
                    while ((texto = in.readLine()) != null) {

                        if (texto.equalsIgnoreCase("c")) {

                            principal.conectado();

                        } else {

                            principal.desconectado();
                        }
                    }
                    in.close();
                }

                if (loops >= 6) 
				{

                    try 
					{
						String server = InetAddress.getLocalHost().getHostAddress();
						String linkWS = String.format("http://%s:%s/SGPWS?wsdl", server, principal.getInformacoes().getPortaRmi());

						// Endereco do WSDL do servico
						URL url = new URL(linkWS);

						// Nome do servico
						QName qnameServico = new QName("http://webService/", "ConexaoWSImplService");

						Service service = Service.create(url, qnameServico);

						// Nome da porta do servico
						QName qnamePorta = new QName("http://webService/",	"ConexaoWSImplPort");

						ConexaoWS ws = service.getPort(qnamePorta, ConexaoWS.class);
						
						// The connection is stored only on success. rodandoWebservice is called in
						// both cases.
						principal.setConexaoWS(ws);

						principal.rodandoWebservice();
					}
					catch (Exception e) 
					{
						principal.rodandoWebservice();
					}
                    
					
					// Verifica se o servico de equipamentos esta rodando.
                    try 
					{
                        // An accepted connection means the port is listening. Any failure marks
                        // the equipment service as stopped.
                        Socket conn = new Socket("localhost", principal.getInformacoes().getPortaEquipamento());

                        principal.equipRodando();

                        try {
                            conn.close();
                        } catch (IOException ignored) {
                            // A conexao serviu apenas para testar a porta.
                        }

                    } catch (Exception ex) {

                        principal.equipParado();
                    }

                    // It becomes 1 before the pause, so the next check is six passes later.
                    loops = 0;
                }

            } catch (IOException ex) {

                ex.printStackTrace();
            }

            try {

                loops++;

                // Faz uma pausa de 1s.
                sleep(1000);

            } catch (InterruptedException ex) {

                ex.printStackTrace();
            }
        }
    }
}
