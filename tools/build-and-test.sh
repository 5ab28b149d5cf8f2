#!/usr/bin/env bash
# Installs what the build needs when missing (Debian's aapt and framework-res.apk), then builds and
# runs the Robolectric tests.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res
fi
mvn -B -q -Dstyle.color=never clean test "$@"
echo
awk '/^Tests run:/ {run += $3; failed += $5 + $7; skipped += $9}
     END {printf "Tests: %d passed, %d failed, %d skipped\n", run - failed - skipped, failed, skipped}' target/surefire-reports/*.txt
