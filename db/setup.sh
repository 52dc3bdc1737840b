#!/usr/bin/env bash
# Installs and starts the real MariaDB server on 127.0.0.1 when it is missing or down, then
# creates the database and user named in availableSeats.properties and loads db/schema.sql.
set -e
cd "$(dirname "$0")/.."
setting() { sed -n "s/^$1=//p" availableSeats.properties; }
database=$(setting dbUrl) database=${database##*/}
user=$(setting dbUser) password=$(setting dbPassword)
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	/usr/sbin/mariadbd --user=mysql --bind-address=127.0.0.1 </dev/null >/tmp/mariadbd.log 2>&1 &
	for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS \`$database\`;
	CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
	GRANT ALL ON \`$database\`.* TO '$user'@'localhost';"
mariadb "$database" <db/schema.sql
