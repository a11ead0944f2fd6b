segment 0 of the 1080p60 stream
