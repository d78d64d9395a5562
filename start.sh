#!/usr/bin/env bash
# Starts the launcher against the stand-ins of stubs/: builds the launcher and the stand-in game
# clients, makes a certificate for localhost, starts the stand-in server, runs the launcher in
# target/run/work and stops the server when the launcher closes. DALNOREL_PORT sets the port.
set -euo pipefail
cd "$(dirname "$0")"
port=${DALNOREL_PORT:-8443}
run=target/run
mkdir -p "$run/work" "$run/classpath/clients"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile="$run/javafx.path" -Dmdep.includeScope=runtime
[ -f "$run/server.p12" ] || keytool -genkeypair -keystore "$run/server.p12" -storepass changeit -alias localhost \
    -keyalg RSA -validity 3650 -dname CN=localhost -ext SAN=dns:localhost
javac -d "$run/client-classes" stubs/GameClient.java
for client in piksoraclient smpclient; do
    jar --create --no-compress --file "$run/classpath/clients/$client.jar" --main-class GameClient -C "$run/client-classes" .
done
java stubs/LauncherApiServer.java "$port" "$run/server.p12" changeit stubs "$run/classpath/clients" &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/localhost/$port") 2>/dev/null; do kill -0 $server; sleep 0.3; done
cd "$run/work"
java --module-path "$(cat ../javafx.path)" --add-modules javafx.controls,javafx.fxml \
    -Ddalnorel.api="https://localhost:$port" -Djavax.net.ssl.trustStore=../server.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -cp ../../classes:../classpath dalnorel.launcher.DalnorelLauncher
