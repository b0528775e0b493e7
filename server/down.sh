#!/bin/bash
# Stops what up.sh started.
cd "$(dirname "$0")"
bash stop.sh
bash pg-stop.sh >/dev/null
