#!/bin/sh
# Stand-in SMB server (shared folders): starts Debian's samba (smbd, `apt-get install samba`) with smb.conf,
# serving share/ as \\127.0.0.1\Music to the user music, password music-standin, on 127.0.0.1 port 445 (run it as
# root). It keeps its state in a folder of its own under /tmp and runs until stopped (Ctrl-C or a kill).
set -e
here=$(cd "$(dirname "$0")" && pwd)
run=$(mktemp -d /tmp/standin-smb.XXXXXX)
sed -e "s#@RUN@#$run#g" -e "s#@HERE@#$here#g" "$here/smb.conf" > "$run/smb.conf"
id music >/dev/null 2>&1 || useradd --system --no-create-home --shell /usr/sbin/nologin music
printf 'music-standin\nmusic-standin\n' | smbpasswd -c "$run/smb.conf" -s -a music >/dev/null
smbd --foreground --debug-stdout -s "$run/smb.conf" &
trap 'kill $! 2>/dev/null' INT TERM
wait $! || wait $! || true
rm -rf "$run"
