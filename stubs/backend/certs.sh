#!/usr/bin/env bash
# Backend stand-in for tests: makes the hosts file, the server key (a name per host) and the trust store for every
# https host named in src/main. Run by the build (antrun "certs"): certs.sh <src/main> <target dir>
set -euo pipefail
out=$2/backend; line="127.0.0.1 $(grep -rhoE 'https://[A-Za-z0-9.-]+' "$1" | cut -c9- | sort -u | paste -sd' ')"
[ -f "$out/trust.p12" ] && [ "$(cat "$out/hosts" 2>/dev/null)" = "$line" ] && exit 0
rm -rf "$out"; mkdir -p "$out"
k=(-storetype PKCS12 -storepass changeit -alias backend)
keytool -genkeypair "${k[@]}" -keystore "$out/server.p12" -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
  -ext "san=$(echo "${line#* }" | sed 's/^/dns:/; s/ /,dns:/g')"
keytool -exportcert "${k[@]}" -keystore "$out/server.p12" -file "$out/server.cer"
keytool -importcert "${k[@]}" -keystore "$out/trust.p12" -file "$out/server.cer" -noprompt
echo "$line" > "$out/hosts"
