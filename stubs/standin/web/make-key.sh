#!/bin/sh
# Makes the web stand-in's https key (stubs/standin/web/standin.p12, password "standin"): one self-signed key whose
# names (SAN) are all the host names of stubs/standin/hosts. The same file is the tests' trust store
# (-Djavax.net.ssl.trustStore in pom.xml), so the app trusts the stand-in and nothing else. Run it
# (sh stubs/standin/web/make-key.sh) after adding a host to stubs/standin/hosts, and commit the new file.
set -e
cd "$(dirname "$0")"
san=$(awk '!/^#/ && NF == 2 && $2 != "localhost" { printf "%sdns:%s", sep, $2; sep = "," }' ../hosts)
# and the addresses of the stand-in speaker on its backup firmware, whose HTTP API is https (SpeakerStandIn)
for i in $(seq 101 110); do san="$san,ip:127.0.0.$i"; done
rm -f standin.p12
keytool -genkeypair -keystore standin.p12 -storetype PKCS12 -storepass standin -alias web -keyalg RSA -keysize 2048 \
    -validity 36500 -dname "CN=web stand-in" -ext "SAN=$san"
