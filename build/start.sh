#!/usr/bin/env bash
# Starts the app under Robolectric (its host) and prints what the screen shows:
#   bash build/start.sh [shared link] [--config FILE]
# --config FILE: the remote config "on the server" (the Remote Config stand-in's source, see README).
# START_TAB=1 switches to the More tab first; START_TAP=TEXT taps what shows TEXT in the dialog (e.g. Download).
set -euo pipefail
link=""
config=""
while [ $# -gt 0 ]; do
  case "$1" in
    --config) config="$(realpath "$2")"; shift 2 ;;
    *) link="$1"; shift ;;
  esac
done
cd "$(dirname "$0")/.."
mkdir -p target
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.link="$link" -Dfirebase.remoteconfig.source="$config" -Dstart.tab="${START_TAB:-}" -Dstart.tap="${START_TAP:-}" >target/start.log 2>&1 || { cat target/start.log; exit 1; }

cat target/start/screen.txt
