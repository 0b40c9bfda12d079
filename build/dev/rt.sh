#!/usr/bin/env bash
# Usage: /work/tools/rt.sh NAME [maven args, e.g. -Dtest=MyTest]
# Private full build + tests: writes /work/main/.pom-NAME.xml (pom.xml with excludes = whatever does not compile now,
# including your work in progress) and runs `mvn test` with it into /tmp/mvn-NAME (never touches target/).
# Reports: /tmp/mvn-NAME/surefire-reports/. Several helpers may run it at once with different NAMEs.
set -u
NAME=${1:?name}; shift
cd /work/main
python3 /work/tools/sync-excludes.py "$NAME" ".pom-$NAME.xml" | tail -2 || exit 1
mvn -q -B -f ".pom-$NAME.xml" -DbuildDir=/tmp/mvn-$NAME test -DfailIfNoTests=false -Dsurefire.failIfNoSpecifiedTests=false "$@" 2>&1 | grep -v "nothing matches overlay" | tail -60
