#!/usr/bin/env bash
# Installe MariaDB (paquets Debian) s'il manque, le demarre et cree les bases hqel et hqel_test
# avec leur utilisateur hqel (mot de passe hqel). A lancer en root.
set -euo pipefail
if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe >/dev/null 2>&1 &)
    for _ in $(seq 60); do
        mariadb-admin ping --silent >/dev/null 2>&1 && break
        sleep 1
    done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS hqel CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS hqel_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'hqel'@'localhost' IDENTIFIED BY 'hqel';
GRANT ALL ON hqel.* TO 'hqel'@'localhost';
GRANT ALL ON hqel_test.* TO 'hqel'@'localhost';"
echo "MariaDB pret : bases hqel et hqel_test"
