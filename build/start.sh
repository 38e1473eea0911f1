#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, with the stand-in server on 127.0.0.1:8765.
# Each argument is one user step (see AppHost.step); the screen is printed and saved as target/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" de.MellaNo.ManiDroid.host.AppHost "$@"
