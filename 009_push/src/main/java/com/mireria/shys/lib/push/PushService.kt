package com.mireria.shys.lib.push

import cn.jpush.android.service.JCommonService

/**
 * 推送SDK所需的Service组件
 */
class PushService : JCommonService()
