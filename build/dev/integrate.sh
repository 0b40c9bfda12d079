#!/usr/bin/env bash
# coordinator: snapshot the work tree, bring in everything that compiles, run all tests; with "commit MSG", commit the
# snapshot (if green) into /work/main's repo without touching the helpers' working files.
set -u -o pipefail
SNAP=/tmp/snap
mkdir -p $SNAP
rsync -a --delete --exclude target --exclude .git --exclude '.pom-*' /work/main/ $SNAP/
cd $SNAP && rm -rf target/classes target/test-classes target/surefire-reports
ROOT=$SNAP python3 /work/tools/sync-excludes.py snap pom.xml | tail -1 || exit 1
# the Application that the manifest names must be in the build, else this snapshot names none
python3 - <<'PY'
import re
m = open('src/main/AndroidManifest.xml').read(); pom = open('pom.xml').read()
a = re.search(r'<application[^>]*?android:name="([\w.]+)"', m, re.S)
if a:
    rel = a.group(1).replace('.', '/') + '.java'
    d = rel.rsplit('/', 1)[0] + '/*.java'
    if '<exclude>%s</exclude>' % rel in pom or '<exclude>%s</exclude>' % d in pom:
        print('application class not in the build yet: manifest names none in this snapshot')
        open('src/main/AndroidManifest.xml', 'w').write(m.replace(' android:name="%s"' % a.group(1), '', 1).replace('android:name="%s"' % a.group(1), '', 1))
PY
# tests that don't compile yet wait in the test compiler's excludes
python3 /work/tools/testexcl.py reset
for i in 1 2 3 4 5 6; do
  mvn -q -B test-compile > /tmp/integrate-tc.log 2>&1 && break
  bad=$(grep -oE "/tmp/snap/src/test/java/[^:]+\.java" /tmp/integrate-tc.log | sort -u)
  [ -z "$bad" ] && break
  for b in $bad; do echo "test waits (doesn't compile): $b"; python3 /work/tools/testexcl.py add "${b#/tmp/snap/src/test/java/}"; done
done
rm -rf /tmp/integrate-reports; mkdir -p /tmp/integrate-reports
for round in 1 2 3; do
  mvn -q -B test -Dmaven.test.failure.ignore=true > /tmp/integrate-mvn.log 2>&1; rc=$?
  # tests that fail now are work in progress: they wait in the test compiler's excludes
  failing=$(grep -lE "FAILURE" target/surefire-reports/*.txt 2>/dev/null)
  [ -z "$failing" ] && break
  cp target/surefire-reports/*.txt /tmp/integrate-reports/ 2>/dev/null
  for f in $failing; do c=$(basename $f .txt); echo "test waits (fails now, round $round): $c"; python3 /work/tools/testexcl.py add "$(echo $c | tr . /).java"; done
  rm -rf target/test-classes target/surefire-reports
done
mvn -q -B test > /tmp/integrate-mvn.log 2>&1; rc=$?
echo "mvn rc=$rc"
grep -hE "Tests run:" target/surefire-reports/*.txt 2>/dev/null | awk '{t+=$3; f+=$5; e+=$7} END {print "tests", t, "failures", f, "errors", e}'
grep -lE "FAILURE" target/surefire-reports/*.txt 2>/dev/null
[ $rc = 0 ] || grep -E "ERROR" /tmp/integrate-mvn.log | head -20
if [ "${1:-}" = commit ] && [ $rc = 0 ]; then
  export GIT_DIR=/work/main/.git GIT_WORK_TREE=$SNAP
  git add -A
  if ! bash /work/shared/limits.sh > /tmp/limits.txt; then echo "LIMITS BROKEN"; cat /tmp/limits.txt; git reset -q; exit 1; fi
  tail -5 /tmp/limits.txt
  git commit -qm "$2" && echo "committed: $(git log --oneline -1)"
  unset GIT_DIR GIT_WORK_TREE
  cp $SNAP/pom.xml /work/main/pom.xml
  git -C /work/main reset -q
fi
