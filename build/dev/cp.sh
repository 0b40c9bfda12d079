#!/usr/bin/env bash
# prints the compile classpath (jars + unpacked AAR classes)
cd /work/main
echo "$(cat /tmp/cp.txt):/work/main/target/classes-aar"
