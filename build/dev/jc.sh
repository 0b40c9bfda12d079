#!/usr/bin/env bash
# Usage: /work/tools/jc.sh NAME [PATH-PREFIX...]
# Builds R (aapt, into /tmp/jc-NAME/r) from src/main/res, then compiles ALL of src/main/java + stubs/ with javac
# into /tmp/jc-NAME/classes (never touches target/). Writes all errors to /tmp/jc-NAME/errors.txt and prints,
# for files under the given prefixes (e.g. src/main/java/com/renvozo/album2 stubs/com/foo), the error count per
# file and the total. Safe to run by several helpers at once with different NAMEs.
set -u
NAME=${1:?name}; shift
W=/tmp/jc-$NAME; rm -rf $W/r $W/classes; mkdir -p $W/r $W/classes
cd "${ROOT:-/work/main}"
res_args=()
for d in /work/main/target/aar-x/*/; do [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ] && res_args+=(-S "$d/res"); done
extra=$(grep -o 'APP_PACKAGES="[^"]*"' build/aar.sh | cut -d'"' -f2)
for d in /work/main/target/aar-x/*/; do [ -d "$d/res" ] && p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1) && [ -n "$p" ] && extra="$extra:$p"; done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
   -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J $W/r -F $W/res.ap_ > $W/aapt.txt 2>&1; then
  echo "AAPT FAILED:"; grep -iE "error" $W/aapt.txt | head -30; exit 1
fi
python3 build/ralias.py $W/r
{ find src/main/java -name '*.java' ! -path '*/com/renvozo/mttypes/R.java'; [ -d stubs ] && find stubs -name '*.java'; find $W/r -name '*.java'; } > $W/files.txt
javac -nowarn -Xmaxerrs 100000 -proc:none -encoding UTF-8 -d $W/classes -cp "$(cat /tmp/cp.txt):/work/main/target/classes-aar" @$W/files.txt > $W/errors.txt 2>&1
echo "all errors: $(grep -c ': error:' $W/errors.txt)"
if [ $# -gt 0 ]; then
  pat=$(printf '%s|' "$@"); pat="^(${pat%|})"
  grep -E ': error:' $W/errors.txt | grep -E "$pat" | cut -d: -f1 | sort | uniq -c | sort -rn > $W/mine.txt
  cat $W/mine.txt | head -80
  echo "errors in given prefixes: $(awk '{s+=$1} END {print s+0}' $W/mine.txt) in $(wc -l < $W/mine.txt) files"
fi
