package com.torvitor.pinsble.utils
