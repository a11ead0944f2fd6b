#!/usr/bin/env bash
# Starts the app under Robolectric (its host) and prints what the screen shows: bash build/start.sh [shared link]
# (START_TAB=1 switches to the More tab first)
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.link="${1:-}" -Dstart.tab="${START_TAB:-}" >target/start.log 2>&1 || { cat target/start.log; exit 1; }

cat target/start/screen.txt
