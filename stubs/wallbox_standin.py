#!/usr/bin/env python3
"""Stand-in for the wallbox (the charging station, a device that is not here), for runs and tests of the app.

It speaks the UDP text protocol of WallboxUdpClient and the service operations: it listens on UDP 7090 (and 7095,
where the app sends the copy of its discovery broadcast) and answers from its port 7090 to the sender's address on
port 7090, where the app listens:
  report 1 / report 2 / report 3   JSON report ({"ID": "1"|"2"|"3", ...} as DeviceReportOne/Two/Three read them)
  currtime <mA> <s>                after <s> seconds sets the current ("Curr user") and starts charging, or with
                                   0 mA stops charging and keeps "Curr user" for the next start; answers "TCH-OK :done"
  ena 0|1                          disables / enables charging ("Enable user"); answers "TCH-OK :done"
Every reply is computed from its state. It charges (State 3) while the car is plugged in (Plug 5 or 7), RFID
authorization is off (AuthON 0), it is enabled, not stopped by currtime 0 and the current is above 0; otherwise
State is 1. While charging the current on the three phases is min(Curr user, Curr HW); P = sum of U * I (mW) and the energy "E pres" / "E total"
(0.1 Wh) grows with P over time. --state sets the state shown until the first currtime / ena changes it.
Run it in its own network namespace with stubs/wallbox-netns. Python 3, standard library only.
"""
import argparse
import json
import select
import socket
import sys
import time

REPLY_PORT = 7090


class Wallbox:
    def __init__(self, args):
        self.args = args
        self.curr_user = args.current
        self.enabled = 1
        self.stopped = False  # by currtime 0
        self.state_override = args.state
        self.e_pres = 0.0
        self.e_total = float(args.etotal)
        self.started = self.clock = time.monotonic()
        self.pending = None  # (time, mA) of a currtime that is not applied yet

    def charging(self):
        if self.state_override is not None:
            return self.state_override == 3
        return self.args.plug in (5, 7) and self.args.rfid == 0 and self.enabled == 1 and not self.stopped \
            and self.curr_user > 0

    def state(self):
        return self.state_override if self.state_override is not None else (3 if self.charging() else 1)

    def offered(self):
        return min(self.curr_user, self.args.max) if self.enabled and not self.stopped and self.args.rfid == 0 else 0

    def phase_current(self):
        return self.offered() if self.charging() else 0

    def power(self):
        return 3 * self.args.voltage * self.phase_current()  # mW (V * mA), power factor 100 %

    def integrate(self, until):
        if until > self.clock:
            energy = self.power() * (until - self.clock) / 360000.0  # 0.1 Wh
            self.e_pres += energy
            self.e_total += energy
            self.clock = until

    def advance(self, now):
        if self.pending is not None and self.pending[0] <= now:
            self.integrate(self.pending[0])
            self.stopped, self.state_override = self.pending[1] == 0, None
            self.curr_user = self.pending[1] or self.curr_user
            self.pending = None
        self.integrate(now)

    def report(self, number):
        sec = int(self.clock - self.started)
        if number == '1':
            return {'ID': '1', 'Product': self.args.product, 'Serial': self.args.serial,
                    'Firmware': self.args.firmware}
        if number == '2':
            return {'ID': '2', 'State': self.state(), 'Error1': 0, 'Error2': 0, 'Plug': self.args.plug,
                    'AuthON': self.args.rfid, 'Enable sys': int(self.enabled and self.args.rfid == 0),
                    'Enable user': self.enabled, 'Max curr': self.offered(),
                    'Max curr %': round(self.offered() / 60), 'Curr HW': self.args.max,
                    'Curr user': self.curr_user, 'Curr FS': 0, 'Tmo FS': 0, 'Output': 0, 'Input': 0,
                    'Serial': self.args.serial, 'Sec': sec}
        if number == '3':
            current = self.phase_current()
            return {'ID': '3', 'U1': self.args.voltage, 'U2': self.args.voltage, 'U3': self.args.voltage,
                    'I1': current, 'I2': current, 'I3': current, 'P': self.power(),
                    'PF': 1000 if current else 0, 'E pres': int(self.e_pres), 'E total': int(self.e_total),
                    'Serial': self.args.serial, 'Sec': sec}
        return None

    def handle(self, text):
        """Returns the reply to one command, or None when it has none."""
        self.advance(time.monotonic())
        words = text.split()
        if len(words) == 2 and words[0] == 'report':
            report = self.report(words[1])
            return None if report is None else json.dumps(report)
        if len(words) == 3 and words[0] == 'currtime':
            self.pending = (self.clock + int(words[2]), int(words[1]))
            self.advance(self.clock)
            return 'TCH-OK :done'
        if len(words) == 2 and words[0] == 'ena':
            self.enabled, self.state_override = int(words[1]), None
            return 'TCH-OK :done'
        return None


def main():
    parser = argparse.ArgumentParser(description='Wallbox stand-in (UDP, ports 7090/7095)')
    parser.add_argument('--serial', default='18512345', help='Serial (default %(default)s)')
    parser.add_argument('--product', default='KC-P30-EC240422-E00', help='Product (default %(default)s)')
    parser.add_argument('--firmware', default='P30 v 3.05.16 (160610-093142)', help='Firmware')
    parser.add_argument('--plug', type=int, default=7, help='Plug: 0 unplugged, 1/3 only at the station, '
                        '5/7 plugged into the car (default %(default)s)')
    parser.add_argument('--rfid', type=int, default=0, choices=(0, 1), help='AuthON, RFID authorization on')
    parser.add_argument('--state', type=int, choices=range(6), help='State shown until the first currtime/ena '
                        '(0 starting, 1 not ready, 2 ready, 3 charging, 4 error, 5 rejected; default: computed)')
    parser.add_argument('--current', type=int, default=16000, help='Curr user at start, mA (default %(default)s)')
    parser.add_argument('--max', type=int, default=32000, help='Curr HW, mA (default %(default)s)')
    parser.add_argument('--voltage', type=int, default=230, help='U1..U3, V (default %(default)s)')
    parser.add_argument('--etotal', type=int, default=0, help='E total at start, 0.1 Wh (default %(default)s)')
    parser.add_argument('--ports', default='7090,7095', help='UDP ports to listen on (default %(default)s)')
    args = parser.parse_args()

    wallbox = Wallbox(args)
    sockets = []
    for port in args.ports.split(','):
        sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
        sock.bind(('', int(port)))
        sockets.append(sock)
    print('wallbox stand-in %s listening on UDP %s' % (args.serial, args.ports), file=sys.stderr, flush=True)
    while True:
        for sock in select.select(sockets, [], [])[0]:
            data, sender = sock.recvfrom(2048)
            text = data.decode('utf-8', 'replace').strip()
            try:
                reply = wallbox.handle(text)
            except ValueError:
                reply = None
            print('%s:%d -> port %d: %r, reply: %s' % (sender[0], sender[1], sock.getsockname()[1], text, reply),
                  file=sys.stderr, flush=True)
            if reply is not None:
                sockets[0].sendto(reply.encode('utf-8'), (sender[0], REPLY_PORT))


if __name__ == '__main__':
    main()
