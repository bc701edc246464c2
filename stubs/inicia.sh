#!/usr/bin/env bash
# Stand-in do servidor de atualizacao: compila o stand-in do programa de circulacao em
# servidor/circulacao.jar e serve a pasta servidor/ em http://localhost:8000/.
set -euo pipefail
cd "$(dirname "$0")"
classes=$(mktemp -d)
javac -d "$classes" circulacao/Circulacao.java
jar cfe servidor/circulacao.jar Circulacao -C "$classes" .
rm -rf "$classes"
cd servidor
exec python3 -m http.server 8000 --bind 127.0.0.1
