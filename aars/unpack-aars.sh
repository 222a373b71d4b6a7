#!/usr/bin/env bash
# Unzips target/aar-files/<scope>/*.aar into target/aars/<scope>/<name>/ (res, R.txt, manifest) and puts
# each classes.jar and libs/*.jar into target/classes. Unpacks again only when the set of AARs changes.
set -euo pipefail
t="$1"; cd "$t"
stamp=$(cd aar-files && find . -name '*.aar' | sort | md5sum | cut -d' ' -f1)
[ -f aars/.stamp ] && [ "$(cat aars/.stamp)" = "$stamp" ] && [ -d classes ] && exit 0
rm -rf aars classes; mkdir -p aars classes
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
for f in $(cd aar-files && find . -name '*.aar' | sort); do
  d="aars/$(dirname "$f")/$(basename "$f" .aar)"; mkdir -p "$d"; x "$t/aar-files/$f" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$t/$j" classes; done
done
find classes/META-INF -type f ! -name "*.kotlin_module" -delete  # keep Kotlin module files: top-level functions (viewModels, lifecycleScope ...) resolve through them
echo "$stamp" > aars/.stamp
