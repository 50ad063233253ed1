#!/usr/bin/env bash
# The test command: installs Debian's aapt + android-framework-res (+ unzip) when missing, then runs
# `mvn test` (generate-sources runs tools/aapt-prepare.sh via exec-maven-plugin).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res unzip
fi
exec mvn -B test "$@"
