#!/bin/sh
# Makes the update-server stand-in's self-signed certificate for updates.example in the folder
# given (once): updates-server.p12 holds its key, updates-trust.p12 is the trust store that
# points the JVM's HTTPS at it.
set -e
cd "$1"
[ -f updates-trust.p12 ] && exit 0
rm -f updates-server.p12 updates.cer
keytool -genkeypair -alias updates -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=updates.example -ext san=dns:updates.example \
    -keystore updates-server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias updates -keystore updates-server.p12 -storepass changeit -file updates.cer
keytool -importcert -noprompt -alias updates -file updates.cer \
    -keystore updates-trust.p12 -storetype PKCS12 -storepass changeit
