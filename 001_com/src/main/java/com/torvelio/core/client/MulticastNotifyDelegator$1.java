package com.torvelio.core.client;
