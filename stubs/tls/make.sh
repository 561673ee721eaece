#!/bin/sh
# Makes the local CA and the certificate of the local stand-in servers (run once; the outputs are committed).
set -e
cd "$(dirname "$0")"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=Local Test CA" -keyout ca.key -out ca.pem \
  -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign"
openssl req -newkey rsa:2048 -nodes -subj "/CN=api.voip-service.example" -keyout server.key -out server.csr
printf 'subjectAltName=DNS:api.voip-service.example,DNS:chat.voip-service.example,DNS:conference.chat.voip-service.example,DNS:upload.chat.voip-service.example,DNS:sip.voip-service.example,DNS:maps.googleapis.com,DNS:localhost\nextendedKeyUsage=serverAuth,clientAuth\nbasicConstraints=CA:FALSE\n' > server.ext
openssl x509 -req -in server.csr -CA ca.pem -CAkey ca.key -CAcreateserial -days 3650 -extfile server.ext -out server.pem
cat server.pem ca.pem > server-chain.pem
openssl pkcs12 -export -name server -inkey server.key -in server-chain.pem -passout pass:changeit -out server.p12
rm -f server.csr server.ext ca.srl truststore.p12
keytool -importcert -noprompt -alias localca -file ca.pem -keystore truststore.p12 -storetype PKCS12 -storepass changeit
cp ca.pem ../../src/main/res/raw/rootca.pem
