#!/bin/sh
# Substituto do servico MYSQLSGP do Windows: inicia o MariaDB do Debian (como root), da ao root a
# senha DB_PASSWORD e cria o banco SGP, como o RestaurarBackup espera. Pode ser rodado de novo.
# Monta tambem o que a instalacao do Windows tem e este sistema nao: "Mysql Server 5.0/bin/mysql"
# ao lado de Servidor/ (o cliente do MariaDB) e a entrada "Servidor\bin", que e o que
# user.dir + "\\bin" nomeia aqui, apontando para Servidor/bin.
set -e
raiz="$(cd "$(dirname "$0")/.." && pwd)"

service mariadb status >/dev/null 2>&1 || service mariadb start
mysql -uroot -e "ALTER USER root@localhost IDENTIFIED VIA mysql_native_password USING PASSWORD('DB_PASSWORD') OR unix_socket;
CREATE DATABASE IF NOT EXISTS SGP;"

mkdir -p "$raiz/Mysql Server 5.0/bin"
ln -sfn "$(command -v mysql)" "$raiz/Mysql Server 5.0/bin/mysql"
ln -sfn Servidor/bin "$raiz/Servidor\\bin"
