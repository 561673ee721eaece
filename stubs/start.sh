#!/usr/bin/env bash
# Starts the servers the app talks to, where they aren't running yet: ejabberd (chat) and the REST backend
# stand-in (which provisions the chat accounts through ejabberd's API at its start).
set -e
cd "$(dirname "$0")"
bash ejabberd/start.sh
bash backend/start.sh
