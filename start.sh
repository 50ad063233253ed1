#!/usr/bin/env bash
# The start command: runs the app in Robolectric (see README). Usage:
#   ./start.sh [ActivitySimpleName | ime] [-e key=value]... [step]...
set -euo pipefail
cd "$(dirname "$0")"
exec mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.args="$(printf '%s\n' "$@")"
