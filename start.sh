#!/bin/sh
# Runs the app in Robolectric, its host here: AppLauncher plays the phone's part and takes one
# action a line on standard input (see README).
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:target/aar/idling/classes.jar:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore mqs.client.AppLauncher
