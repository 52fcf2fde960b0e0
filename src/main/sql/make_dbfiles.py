#!/usr/bin/env python3
"""Builds the content database from procguide.sql and splits it into
src/main/assets/dbfiles/splitdb1..splitdb7, which DatabaseOpenHelper joins in order.

Usage: python3 src/main/sql/make_dbfiles.py
"""
import os
import sqlite3
import tempfile

PARTS = 7
HERE = os.path.dirname(os.path.abspath(__file__))
SQL_FILE = os.path.join(HERE, "procguide.sql")
OUT_DIR = os.path.join(HERE, "..", "assets", "dbfiles")


def build(db_path):
    with open(SQL_FILE, encoding="utf-8") as f:
        sql = f.read()
    con = sqlite3.connect(db_path)
    try:
        con.executescript(sql)
        con.commit()
        con.execute("VACUUM")
    finally:
        con.close()


def split(db_path):
    with open(db_path, "rb") as f:
        data = f.read()
    os.makedirs(OUT_DIR, exist_ok=True)
    size = -(-len(data) // PARTS)
    for i in range(PARTS):
        chunk = data[i * size:(i + 1) * size]
        if not chunk:
            raise SystemExit("database too small to split into %d parts" % PARTS)
        with open(os.path.join(OUT_DIR, "splitdb%d" % (i + 1)), "wb") as f:
            f.write(chunk)


def main():
    with tempfile.TemporaryDirectory() as tmp:
        db_path = os.path.join(tmp, "procguide.db")
        build(db_path)
        split(db_path)
    print("wrote %d parts to %s" % (PARTS, os.path.normpath(OUT_DIR)))


if __name__ == "__main__":
    main()
