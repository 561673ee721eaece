#!/usr/bin/env bash
# The app's start: brings up the servers it talks to (stubs/start.sh), then runs it under Robolectric from its
# launcher activity (src/test/java/.../AppStart.java): a PNG of each screen goes to target/screens/.
set -e
cd "$(dirname "$0")"
bash stubs/start.sh
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
