// Substituto do servidor SGP (o servico "Servidor SGP" do Windows, que comanda os relogios e nao
// e reconstruido aqui). Roda da raiz do projeto:
//   java -cp "target/classes:target/lib/*" stubs/ServidorSGP.java
// Le portaRmi e portaEquipamento das configuracoes do painel, publica o web service em
// /SGPWS na portaRmi, aceita conexoes na portaEquipamento, grava "c" no arquivo flag quando
// esta no ar e deixa o seu pid em stubs/servidor-sgp.pid, onde o NET o encontra. Escuta
// apenas nos enderecos desta maquina. Para com: kill $(cat stubs/servidor-sgp.pid)
package webService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

@WebService(endpointInterface = "webService.ConexaoWS", targetNamespace = "http://webService/")
public class ConexaoWSImpl implements ConexaoWS {

    public boolean isRodando() {
        return true;
    }

    public static void main(String[] args) throws Exception {

        Properties conf = new Properties();
        try (InputStream arquivo = new FileInputStream("Servidor/bin/conf/sgp.properties")) {
            conf.load(arquivo);
        }
        Files.write(Paths.get("stubs/servidor-sgp.pid"), Long.toString(ProcessHandle.current().pid()).getBytes());

        String endereco = InetAddress.getLocalHost().getHostAddress();
        Endpoint.publish("http://" + endereco + ":" + conf.getProperty("portaRmi").trim() + "/SGPWS", new ConexaoWSImpl());
        ServerSocket equipamentos = new ServerSocket(Integer.parseInt(conf.getProperty("portaEquipamento").trim()), 50,
                InetAddress.getLoopbackAddress());

        Files.write(Paths.get("Servidor/bin/conf/flag"), "c".getBytes());
        while (true) {
            equipamentos.accept().close();
        }
    }
}
