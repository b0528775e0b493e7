#!/bin/bash
# Builds the app and runs its tests against the Parse server on this machine.
set -euo pipefail
cd "$(dirname "$0")"
bash server/up.sh
trap 'bash server/down.sh' EXIT
mvn -B -ntp test
