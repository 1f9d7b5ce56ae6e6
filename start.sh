#!/usr/bin/env bash
# Starts the app under Robolectric, its host (see README): builds, then runs AppLauncher, which
# reads commands from standard input.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath >&2
exec java -Dyuelu.api.url=http://127.0.0.1:18090 -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" org.junit.runner.JUnitCore app.symezo.com.AppLauncher
