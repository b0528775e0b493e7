#!/bin/bash
# Brings the backend up on this machine: PostgreSQL (private cluster on 127.0.0.1:5433) and the
# Parse server on http://127.0.0.1:1337/parse. Run as root.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci --no-audit --no-fund --loglevel=error
bash pg-setup.sh >/dev/null
curl -fsS http://127.0.0.1:1337/parse/health >/dev/null 2>&1 || bash start.sh
