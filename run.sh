#!/bin/bash
# Starts the database plug-in in Eclipse RCP, hosted by the example host (examples/host) that stands in
# for the banking product.
#
#   ./run.sh <workspace> [options]
#
# <workspace>  folder of the workspace (-data): jdbc.properties, the H2 database and the backups go there
# [options]    passed on to the application: -sqldebugger (SQL debugger) or -migrate (migration wizard),
#              both behind the database password
# JAVA_OPTS    passed on to the JVM, e.g. JAVA_OPTS=-Dde.garvovio.banking.user.name=admin
#
# Builds what is missing (target/ and examples/host/target/), installs the run-time apt packages when
# missing, and runs under xvfb-run when there is no DISPLAY.
set -e
[ $# -ge 1 ] || { echo "usage: $0 <workspace> [options]" >&2; exit 2; }
WORKSPACE=$(realpath -m "$1"); shift
cd "$(dirname "$0")"
ROOT=$PWD
HOST=$ROOT/examples/host
DB_JAR=$ROOT/target/de.garvovio.banking.database-1.0.0.jar
HOST_JAR=$HOST/target/de.garvovio.banking.example.host-1.0.0.jar
BATIK_JAR=$HOST/target/de.garvovio.banking.example.host-1.0.0-batik.jar

# run-time packages
missing=
for p in xvfb xauth libgtk-3-0 fonts-dejavu-core imagemagick; do
	dpkg -s $p >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
	SUDO=$([ "$(id -u)" = 0 ] || echo sudo)
	$SUDO apt-get -qq update && DEBIAN_FRONTEND=noninteractive $SUDO apt-get -y -qq install $missing >/dev/null
fi

# stale: $1 is missing or older than one of the other files/folders
stale() {
	local jar=$1; shift
	[ ! -f "$jar" ] || [ -n "$(find "$@" -newer "$jar" -print -quit)" ]
}
if stale "$DB_JAR" src pom.xml META-INF plugin.xml; then
	mvn -q -DskipTests package
fi
if stale "$HOST_JAR" "$HOST/src" "$HOST/pom.xml" "$HOST/META-INF" "$HOST/plugin.xml" "$DB_JAR" || [ ! -f "$BATIK_JAR" ]; then
	(cd "$HOST" && mvn -q -DskipTests package)
fi

# plugins folder and config.ini
PLUGINS=$HOST/target/plugins
CONFIG=$HOST/target/configuration
cp "$DB_JAR" "$PLUGINS/de.garvovio.banking.database_1.0.0.jar"
cp "$HOST_JAR" "$PLUGINS/de.garvovio.banking.example.host_1.0.0.jar"
cp "$BATIK_JAR" "$PLUGINS/org.apache.batik.css_1.17.0.jar"
bundles=
for jar in "$PLUGINS"/*.jar; do
	case $(basename "$jar") in
	org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
	org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) level=@2:start ;;
	org.eclipse.core.runtime-*) level=@start ;;
	*) level= ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$jar$level"
done
mkdir -p "$CONFIG" "$WORKSPACE"
cat > "$CONFIG/config.ini" <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$(ls "$PLUGINS"/org.eclipse.osgi-*.jar)
eclipse.product=de.garvovio.banking.example.host.product
eclipse.application=de.garvovio.banking.example.host.application
EOF

# start (exit code 23: the workbench asked for a restart)
export NO_AT_BRIDGE=1
XVFB=()
[ -n "$DISPLAY" ] || XVFB=(xvfb-run -a -s "-screen 0 1280x1024x24")
while :; do
	rc=0
	"${XVFB[@]}" java $JAVA_OPTS -jar "$PLUGINS"/org.eclipse.equinox.launcher-*.jar -configuration "$CONFIG" -clean \
		-data "$WORKSPACE" -consoleLog "$@" || rc=$?
	[ $rc = 23 ] || exit $rc
done
