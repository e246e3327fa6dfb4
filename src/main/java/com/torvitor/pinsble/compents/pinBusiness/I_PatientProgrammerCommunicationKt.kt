package com.torvitor.pinsble.compents.pinBusiness
