#!/usr/bin/env bash
# Builds and starts the stand-in servers in the background: SQL Server (TDS, port 1433) and the
# distribution web API (HTTPS, port 8443), with a fresh self-signed certificate for 127.0.0.1 and
# localhost; target/truststore.p12 is what the test JVM trusts. Stops one already running first.
set -euo pipefail
cd "$(dirname "$0")"
if [ -f target/stubs.pid ]; then kill "$(cat target/stubs.pid)" 2>/dev/null || true; sleep 1; fi
mvn -q -B package
rm -f target/server.p12 target/truststore.p12 target/server.cer
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 30 -dname CN=localhost \
  -ext SAN=ip:127.0.0.1,dns:localhost -keystore target/server.p12 -storetype PKCS12 -storepass changeit
keytool -exportcert -rfc -alias stub -keystore target/server.p12 -storepass changeit -file target/server.cer
keytool -importcert -noprompt -alias stub -file target/server.cer -keystore target/truststore.p12 \
  -storetype PKCS12 -storepass changeit >/dev/null
nohup java -cp "target/classes:target/lib/*" stubs.Main target/server.p12 > target/stubs.log 2>&1 &
echo $! > target/stubs.pid
for _ in $(seq 1 120); do
  if grep -q "stand-ins ready" target/stubs.log; then cat target/stubs.log; exit 0; fi
  sleep 0.5
done
cat target/stubs.log
echo "stand-ins did not start" >&2
exit 1
