#!/usr/bin/env bash
# The only things the build needs outside Maven: Debian's aapt and the framework-res.apk it links against
# (aapt cannot read the android-all jar), plus unzip for build-tools/android-res.sh. Run as root (CI: before mvn).
set -euo pipefail
if command -v aapt >/dev/null && command -v unzip >/dev/null \
   && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
export DEBIAN_FRONTEND=noninteractive
apt-get update -q
apt-get install -y -q aapt android-framework-res
command -v unzip >/dev/null || apt-get install -y -q unzip
