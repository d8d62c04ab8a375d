#!/usr/bin/env bash
# The app's start: the stub API server (stubs/api) on 127.0.0.1:18080, then the app under Robolectric
# (stubs/host/AppStart), which prints each screen it reaches. STUB=off starts the app without the server.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
if [ "${STUB:-on}" != off ]; then
    java -cp "target/test-classes:$(cat target/cp.txt)" stubs.api.StubApiServer 18080 &
    trap 'kill $!' EXIT
    for _ in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null && break; sleep 0.1; done
fi
mvn -q -B -Pstart test
