#!/bin/bash
# Starts the app in Robolectric (its host here) against the Parse server on this machine and
# prints what its first screen shows.
set -euo pipefail
cd "$(dirname "$0")"
bash server/up.sh
trap 'bash server/down.sh' EXIT
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
