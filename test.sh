#!/usr/bin/env bash
# Builds and tests the library. Starts MariaDB on 127.0.0.1:3306 (installs it when missing) with
# database and user ndp, loads src/main/resources/sql/ as user ndp, runs the tests, then stops the
# server it started.
set -u
cd "$(dirname "$0")"
export PATH="$PATH:/usr/sbin"

DB_PORT=3306
DB_NAME=ndp
DB_USER=ndp
DB_PASS=ndp

if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server || exit 1
fi

server_pid=""
root_sql=(mariadb -uroot)
if ! (: <"/dev/tcp/127.0.0.1/$DB_PORT") 2>/dev/null; then
	data_dir=$(mktemp -d /tmp/ndp-mariadb.XXXXXX)
	chown mysql:mysql "$data_dir"
	mariadb-install-db --user=mysql --datadir="$data_dir" >"$data_dir.log" 2>&1 || { cat "$data_dir.log"; exit 1; }
	mariadbd --user=mysql --datadir="$data_dir" --bind-address=127.0.0.1 --port="$DB_PORT" \
		--socket="$data_dir/mysqld.sock" --pid-file="$data_dir/mysqld.pid" >>"$data_dir.log" 2>&1 &
	server_pid=$!
	root_sql=(mariadb -uroot --socket="$data_dir/mysqld.sock")
	for i in $(seq 1 60); do
		mariadb-admin --socket="$data_dir/mysqld.sock" -uroot ping >/dev/null 2>&1 && break
		sleep 1
	done
fi

stop_server() {
	if [ -n "$server_pid" ]; then
		kill "$server_pid" 2>/dev/null
		wait "$server_pid" 2>/dev/null
		rm -rf "$data_dir" "$data_dir.log"
	fi
}
trap stop_server EXIT

"${root_sql[@]}" <<SQL || exit 1
CREATE DATABASE IF NOT EXISTS $DB_NAME;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASS';
GRANT ALL PRIVILEGES ON $DB_NAME.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON $DB_NAME.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

for f in src/main/resources/sql/*.sql; do
	[ -e "$f" ] || continue
	mariadb -h127.0.0.1 -P"$DB_PORT" -u"$DB_USER" -p"$DB_PASS" "$DB_NAME" < "$f" || exit 1
done

mvn -B test
rc=$?
exit $rc
