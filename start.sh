#!/usr/bin/env bash
# The start: serves stubs/server, the replay server stand-in, on 127.0.0.1:8765 with Python's
# http.server, runs the app under Robolectric (src/start/java/.../Start.java), then stops the server.
cd "$(dirname "$0")"
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/server > /dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B test -Dtest=Start -Dreplays.server=http://127.0.0.1:8765
