#!/usr/bin/env python3
"""Stand-in for the AISG bus and its devices; no real device is played beyond the device scan.

Usage: python3 stubs/aisg_bus.py LINK DEVICE...   each DEVICE as VENDOR:SERIAL:TYPE:ADDRESS,
e.g. KA:1234567:1:5 (TYPE 1 for a RET, 2 for a TMA; ADDRESS in decimal).

Opens a pseudo-terminal, makes LINK a link to the end the program opens and answers the
device-scan XID frames sent on it. When several devices match a scan, their framed answers
overlap on the line: one burst, the byte-wise OR of them, goes out.
"""
import os
import signal
import sys
import tty

FLAG, ESCAPE = 0x7E, 0x7D


def fcs_register(data):
    register = 0xFFFF
    for byte in data:
        register ^= byte
        for _ in range(8):
            register = (register >> 1) ^ 0x8408 if register & 1 else register >> 1
    return register


def framed(frame):
    fcs = ~fcs_register(frame) & 0xFFFF
    line = bytearray([FLAG])
    for byte in frame + bytes([fcs & 0xFF, fcs >> 8]):
        line += bytes([ESCAPE, byte ^ 0x20]) if byte in (FLAG, ESCAPE) else bytes([byte])
    return line + bytes([FLAG])


def parameters(frame):
    """The XID parameters of a device scan as {PI: value}, or None for another frame."""
    if len(frame) < 5 or frame[0] != 0xFF or frame[2:4] != b"\x81\xf0":
        return None
    found, pos, end = {}, 5, min(5 + frame[4], len(frame))
    while pos + 1 < end:
        found[frame[pos]] = frame[pos + 2:pos + 2 + frame[pos + 1]]
        pos += 2 + frame[pos + 1]
    return found


def answers(frame, devices):
    params = parameters(frame)
    if params is None or len(params.get(1, b"")) != len(params.get(3, b"?")):
        return []
    unique_id, mask = params[1], params[3]
    replies = []
    for vendor, serial, dev_type, address in devices:
        padded = vendor + serial.rjust(len(unique_id) - 2, b"\0")
        if all(d & m == u & m for d, m, u in zip(padded, mask, unique_id)):
            group = bytes([1, len(vendor + serial)]) + vendor + serial + bytes([2, 1, address, 4, 1, dev_type])
            replies.append(framed(bytes([address, 0x73, 0x81, 0xF0, len(group)]) + group))
    return replies


def burst(replies):
    line = bytearray(max(len(r) for r in replies))
    for reply in replies:
        for i, byte in enumerate(reply):
            line[i] |= byte
    return bytes(line)


def main():
    if len(sys.argv) < 3:
        sys.exit("usage: aisg_bus.py LINK VENDOR:SERIAL:TYPE:ADDRESS...")
    link = sys.argv[1]
    devices = []
    for text in sys.argv[2:]:
        vendor, serial, dev_type, address = text.split(":")
        devices.append((vendor.encode(), serial.encode(), int(dev_type), int(address)))

    master, slave = os.openpty()
    tty.setraw(slave)
    if os.path.lexists(link):
        os.unlink(link)
    os.symlink(os.ttyname(slave), link)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print(f"AISG bus stand-in on {link} with {len(devices)} devices", flush=True)

    frame, escaped = bytearray(), False
    try:
        while True:
            for byte in os.read(master, 256):
                if byte == FLAG:
                    if len(frame) > 2 and fcs_register(frame) == 0xF0B8:
                        replies = answers(bytes(frame[:-2]), devices)
                        if replies:
                            os.write(master, burst(replies))
                    frame, escaped = bytearray(), False
                elif byte == ESCAPE:
                    escaped = True
                else:
                    frame.append(byte ^ 0x20 if escaped else byte)
                    escaped = False
    finally:
        os.unlink(link)


if __name__ == "__main__":
    main()
