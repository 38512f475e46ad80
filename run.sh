#!/usr/bin/env bash
# Start command: builds if needed, starts the server stand-in and runs the app under Robolectric.
# Actions come one a line from the file given as $1, or from stdin (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
[ target/cp.txt -nt pom.xml ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt \
    -Dmdep.includeScope=test -Dmdep.excludeTypes=aar
# java.io opened for Robolectric's native graphics, which closes the descriptors of decoded image files
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
    com.ixlarex.xddiandong.RunApp "$@"
