#!/usr/bin/env bash
# Lance le serveur de remplacement (stubs/org/jboss/serveur/Serveur.java) avec les arguments donnes,
# apres avoir compile le projet. Exemple : scripts/serveur.sh identity.username=admin identity.password=... 'authenticator.authenticate()'
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath >&2
exec java -cp "target/classes:$(cat target/classpath)" org.jboss.serveur.Serveur "$@"
