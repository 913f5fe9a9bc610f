#!/bin/sh
# For runs without a display (under xvfb-run): waits for the library's PIN window, clicks into its
# password field, types the example key's password and presses Enter.
for i in $(seq 1 120); do
  w=$(xdotool search --onlyvisible --name 'klucza' 2>/dev/null | head -1)
  [ -n "$w" ] && break
  sleep 0.5
done
[ -n "$w" ] || exit 1
sleep 1
eval $(xdotool getwindowgeometry --shell "$w")
xdotool mousemove $((X + 277)) $((Y + 141)) click 1
xdotool type --delay 50 haslo
xdotool key Return
