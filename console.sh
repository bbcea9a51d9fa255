#!/bin/sh
# The Unity stand-in console (README "Start"): builds the project, then runs the game's host,
# which reads commands from standard input. Optional argument: a folder copied into the app's
# files dir before the start.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.welbetec.sdg.shelter.console.UnityConsole "$@"
