package com.torvelio.core.cluster;
