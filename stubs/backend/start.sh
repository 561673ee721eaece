#!/bin/sh
# Starts the local stand-in for the app's REST backend (which can't be had) in the background; no-op if it already answers.
# Port: BACKEND_PORT (default 443). Extra JVM options: BACKEND_OPTS (e.g. -Dbackend.tokenSeconds=5).
cd "$(dirname "$0")"
PORT="${BACKEND_PORT:-443}"
LOG=target/backend.log; PID=target/backend.pid
[ "$PORT" = 443 ] || { LOG=target/backend-$PORT.log; PID=target/backend-$PORT.pid; }
up() { curl -s -o /dev/null --max-time 2 --cacert ../tls/ca.pem --resolve "api.voip-service.example:$PORT:127.0.0.1" "https://api.voip-service.example:$PORT/oauth-server/account/account"; }
if up; then echo "backend already running on port $PORT"; exit 0; fi
if [ ! -f target/backend.jar ] || [ -n "$(find src pom.xml -newer target/backend.jar)" ]; then
  mvn -q -o package >/dev/null 2>&1 || mvn -q package || exit 1
fi
nohup java -Dbackend.port="$PORT" $BACKEND_OPTS -jar target/backend.jar > $LOG 2>&1 &
echo $! > $PID
for i in $(seq 1 60); do
  if up; then echo "backend up on https://127.0.0.1:$PORT/oauth-server/ (log: stubs/backend/$LOG)"; exit 0; fi
  sleep 0.5
done
echo "backend did not come up; see stubs/backend/$LOG" >&2
exit 1
