package server;

/**
 * Stand-in for the game's server: its TLS key store, a self-signed certificate for localhost
 * (SAN dns:localhost, ip:127.0.0.1; password "localhost"), as PKCS12 bytes in Base64, so the
 * server needs no file path.
 */
final class KeyData {
    private KeyData() { }

    static final String P12 =
            "MIIKKgIBAzCCCdQGCSqGSIb3DQEHAaCCCcUEggnBMIIJvTCCBbQGCSqGSIb3DQEHAaCCBaUEggWh\n" +
            "MIIFnTCCBZkGCyqGSIb3DQEMCgECoIIFQDCCBTwwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUM\n" +
            "MCsEFLK4U0DtwB2AZpJPsbWweaL4cGaoAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQB\n" +
            "KgQQc53z7a8ZbeZUfgR5LDiX7QSCBNDeMGjpU3eHO81FmDdADqMo7XyrUN4qMmwRVzs4/4VAzsHi\n" +
            "zcvxx0kj24hAW+5O/OIz6S7GwTDlqD5njfvqLOs0M2y7DNLN0sw7DflBL+rllb6KJf3M0rwXRbz5\n" +
            "ZUFV67JG0VreLlihM3UPfIgXwnFFxFAKj/2A+xMeiEaaDkvwycDDqp3+aSNCkz0UjBzxTMm/0XP0\n" +
            "9/PBJuW/ZD7iUU3hom1cdNKkpjr1qNpp5+xipvEi8YOE0yCf7BEEl7M6NoupeBOiwrpkKFhImKTl\n" +
            "8qhVAEVIhOHuDzk0Zwdx46cBzUVVvKP/8Ev3TsOp5fsHVljpciXqij9BFpzQcJNB2S4OnVsKLH+G\n" +
            "TSAkGDvdmarmNNYoEhPMwQf59DjC1YZuvOmHope5pWZk7Xuq8IIUh5BO8LUxhbB28q/VCiwTMqEK\n" +
            "asE42s/koQjAUs2djUfWTJEq7uFT7q8idM96efb+vkLBjo4TwCh/XspkxDukYwMrbrJZrpnBE4R4\n" +
            "mlwyake+zknuZGu07v7gPi1b0FW8cQqtSP9CZn6Y2UKzDTl1m23fTNFBq29qSo0So4VV5Uu7Ncx+\n" +
            "yBf7Y+ZADDUmuvcJfsHkY/Pyk1owDorOxTRHn52r5ACRVoUNzFvGTwfVNoowxkrlU0GP2tq4YhTI\n" +
            "7BwVsx5wQt+mWSg2SHGHeuONZj5LB0jb+ccL+pEryXs0vHO5UO8aZXr94JzWpe9t3TzC2I4c4czq\n" +
            "PkdBK9IcQZYFtk3/3nKoThw+2Zwce0uWpp4ZS72tXtbu/R3UwrIKdFzKh+QFvDTnIshyPMKt/4LL\n" +
            "8AAV+mSl3fFCv4FYS1m+xF7I/8Qo0Lu7puD6sVc+j6Dawdc6JHQ1p6OiAWn1omQY80nQjVZw1d6f\n" +
            "suQVlTvMAr+6ED5V8DtOC4jNUat525ULsnZflp9k1dLKiF0zM0OO7W8hLJKWQEpzz+OSIAmL2tF1\n" +
            "YA/sGr6a1webfYK8swXideaVmSmNWkFXIhnOIPRC41TC10HuQIRI4U1lnt4gR8dm/Ore2z1Qm+2/\n" +
            "RAmSs9xrIdkSI0rcLzydUtqfb3eEvxVP0jnJQgxSjTO/SyUw7fwOKo9L3ftE9q4qHJKv8XfgJvno\n" +
            "5gk+waBs3zm2+24HLzIvN+WeRaS8wenfrZrx32Y5EhKKru8KN7hv4uEHP/SRV+kcWvwOo/GzqVVF\n" +
            "TJjI/PkW/VpBUT7PPC6EOvovdk0BJHppDZyTT9I2dRCjhzwCGEOZvK4eZqh4fikNx+ZaDpXSJi5M\n" +
            "7QronMYaCxQI1VW+XHfGoseieb7J8akank3Vrt/l/FPVADuk8s138RkIWmSHDzuq1ylDcLROBHVs\n" +
            "af6UyWqStS071H0ixGXTN4v01wPMTYqHKFD0JF7lzuANtGDiRm+fGiDVUvucPBZOPmt53WsPs26b\n" +
            "8y/BYMEihW6MkBorjcgOuRp726yNbEo+qSnFjI6SNgdiRqVTqgGTUJPPCVaekvwp2JXwK8821G1d\n" +
            "gUlqLGNQgRwlMwiagO75ag2wb5TwLsrC8ogtTAOX4ZO/LuVn0y5RZZ7Lx2VlShY4PyH9QVRuVG7a\n" +
            "ugtYOASLXadzWnxX3zobuXPWtSd2dnqa1710wi1oMUK9cR38WAJkfc0QlkWqJ8QQykwDILpMnV80\n" +
            "JDFGMCEGCSqGSIb3DQEJFDEUHhIAbABvAGMAYQBsAGgAbwBzAHQwIQYJKoZIhvcNAQkVMRQEElRp\n" +
            "bWUgMTc5NzI5MDIxNTM3NzCCBAEGCSqGSIb3DQEHBqCCA/IwggPuAgEAMIID5wYJKoZIhvcNAQcB\n" +
            "MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBT9M5IhiftnoAzKpO6/4+zchUeYuwICJxAC\n" +
            "ASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEAlNqp8mJvUS8JMWys96R5mAggNw9rYzGpVL\n" +
            "mHNw1Vn39yoPTY4rCjTa7JSbBxtzoA/SnOUH67XLOhncdRpvsgWpXIPlSllm6Gtv1z1uLNn/HBc8\n" +
            "5dBl7Z5Rz6EpPMYhRmKM9tJXwv7lp7hvwKTv73euW5qR13TfjrXDrV5ugnkKbfXEskd+UxBwZcFw\n" +
            "8KMUB1tWCXznzlT4fa6KuWZsFvtLgl8Sd2uXAOiwxbPkb1HZeJ3TANlCHAzWAZIs1Q9kvVfL0kQX\n" +
            "LuVTe1D/wLDyW+8rS2YVoho2KnENsWjy9rBsRS22Nx1YoXBDM6NIrHYJbZG/zwEjLHHzQGL4ZqaK\n" +
            "dshqVWtOAkaMHQIkfKiDj4a+Olxcymjr74OXrK4CA13a3l1sxdFMMpbazhOsWUNGV1w21SMF1h4x\n" +
            "TxZYVMd917MUM7Fte9FkW6quVrBKPhIEeNdQ9XKliAl0DAGdur9o2I0bYtqoFriMlfBAYzm00KnN\n" +
            "nP0Cuci2BPYoeP1qQ3fQwBuJlEz728xL0QYqHiIS94220Vb9sEn8kGZzCMVh8cgX2zm1BusngLi6\n" +
            "UL5f1wpI6c/ik+8modKd1FSdK/ZgcvC5FBE7ePh1zFcxuYhn6oUm2/gmisS1NkCXjq6aVNV4jEge\n" +
            "gciUmxljpE/BUX92Jn7S2VQ2C8w6yDAMo6BwjAUrT00ylRyTzUSlcoIcicgRbKUyEtzcRSy9u4Ap\n" +
            "by5GLWnAjvx11Wcv+GrcQQYV8gJo9uEZnmBCqjgDsBoP1p/1E18dE7cButpXV1ZNnQoFna/dMTfr\n" +
            "bjOFxAE8av9gC1XK0Kwz7IYLhCwT2xvwmJbezGgBKIyRR6xEx4DtCvTjWcurD5XafSVx2T/0islT\n" +
            "P9TjoHQCNY1JYwalm26E6RhD6Pkrxzq7XNBik27Mn86cVEQBLmrYJNSXRihsFLnng5+JrDJFcYQ0\n" +
            "YxAv8yAcL4sBdKQXT39A6yoExvgxuUH3i8QbKaWgfJnO7Y5Mpg6A35bFJ1f+yyQ+BF8z1pjLp/tH\n" +
            "MoS7G6CyBCm6evjjpK1h/80fbkS0QgksV05r6B/2mIg5k4hTB7ty1Sjmbsh26dyqtHyMWFQgo9S+\n" +
            "2Xxg00NzInIUD3kp7aAj1rdbSZ/P+3x/iXqNgjdGxKEFC1Jj3zpGtqImerd4prYcfsPsm5B71rms\n" +
            "WY0zPmEWMl1vWjkUuwaVOmWmgzBNMDEwDQYJYIZIAWUDBAIBBQAEIBjsiI3yU982bIwEGLjBHVod\n" +
            "a3xPktUjQMMKeUHeqy2VBBQf9MP4e3wPHtskmiNGKd/Xla6GAAICJxA=\n" +
            "";
}
