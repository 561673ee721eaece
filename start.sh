#!/usr/bin/env bash
# The app's start: brings up the servers it talks to (stubs/start.sh), then runs it under Robolectric from its
# launcher activity (src/test/java/.../AppStart.java): a PNG of each screen goes to target/screens/.
set -e
cd "$(dirname "$0")"
bash stubs/start.sh
mvn -B -q test-compile
for c in PhonelixAplication MainActivity; do
    if [ ! -f target/classes/cz/branelix/android/phonelix/$c.class ]; then
        echo "$c does not compile yet (see the leftout list in pom.xml): nothing to start."
        exit 0
    fi
done
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
