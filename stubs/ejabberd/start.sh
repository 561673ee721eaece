#!/bin/bash
# Starts Debian's ejabberd (the app's XMPP server) as a background daemon with stubs/ejabberd/ejabberd.yml.
# Data, logs and the runtime config live in $EJABBERD_RUN (default /tmp/phonelix-ejabberd). No-op if already running.
# Ports (127.0.0.1 only): 5222 c2s (STARTTLS required), 5443 https upload, 5281 http /api, 5210 Erlang distribution.
# $EJABBERD_ROOM_MEMBERS (bare JIDs, space separated) become members of team@conference.chat.voip-service.example,
# where every occupant may invite others (the app's group invitations); its owner is the seeded company admin Jan Novák
# (the app's invite lists the room's moderators, admins and owners first, which only they may do).
set -e
STUBS=$(cd "$(dirname "$0")/.." && pwd)
RUN=${EJABBERD_RUN:-/tmp/phonelix-ejabberd}
ctl() { ejabberdctl --config-dir "$RUN" --ctl-config "$RUN/ejabberdctl.cfg" --config "$RUN/ejabberd.yml" \
  --spool "$RUN/spool" --logs "$RUN/log" "$@"; }
up() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }

if ! command -v ejabberdctl >/dev/null; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q ejabberd
fi
if [ -f "$RUN/ejabberdctl.cfg" ] && ctl status >/dev/null 2>&1; then
  echo "ejabberd already running"; exit 0
fi

mkdir -p "$RUN/spool" "$RUN/log" "$RUN/upload"
: > "$RUN/inetrc"
printf 'ERLANG_NODE=phonelix@localhost\nERL_DIST_PORT=5210\nINET_DIST_INTERFACE=127.0.0.1\n' > "$RUN/ejabberdctl.cfg"
sed "s#@RUN@#$RUN#g" "$STUBS/ejabberd/ejabberd.yml" > "$RUN/ejabberd.yml"
TLS=$STUBS/tls
cat "$( [ -f "$TLS/server-chain.pem" ] && echo "$TLS/server-chain.pem" || echo "$TLS/server.pem")" \
  $( [ -f "$TLS/server.key" ] && echo "$TLS/server.key") > "$RUN/server.pem"
chmod 600 "$RUN/server.pem"
[ "$(id -u)" = 0 ] && chown -R ejabberd:ejabberd "$RUN"

ctl start
for i in $(seq 60); do up 5222 && up 5281 && up 5443 && break; sleep 1; done
up 5222 && up 5281 || { echo "ejabberd did not come up; see $RUN/log" >&2; exit 1; }
ctl started
ctl create_room team conference.chat.voip-service.example chat.voip-service.example >/dev/null 2>&1 || true
ctl change_room_option team conference.chat.voip-service.example allow_user_invites true
ctl set_room_affiliation team conference.chat.voip-service.example jan.novak.at.acme.example@chat.voip-service.example owner
for m in $EJABBERD_ROOM_MEMBERS; do
  ctl set_room_affiliation team conference.chat.voip-service.example "$m" member
done
echo "ejabberd running (data in $RUN)"
